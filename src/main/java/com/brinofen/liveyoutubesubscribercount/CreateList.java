package com.brinofen.liveyoutubesubscribercount;

/**
 * One row of the favourites list: "name<-!->id".
 */
public class CreateList {
    private String image_title;

    public String getImage_title() {
        return image_title;
    }

    public void setImage_title(String image_title) {
        this.image_title = image_title;
    }
}
