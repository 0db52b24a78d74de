// Stand-in for the Umeng share SDK's UMWeb: a web card to share; nothing is shared. Title and
// description keep their getters, which Kotlin's property syntax (web.title = ...) needs.
package com.umeng.socialize.media;

public class UMWeb {
    private String title, description;

    public UMWeb(String url) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }
}
