package com.galnonia.secretsofsuccess.models;

import com.galnonia.secretsofsuccess.model.Quote;

/** One card of the success-articles list: the story row it shows. */
public class ArticleItem {
    public Quote article;

    public ArticleItem(Quote article) {
        this.article = article;
    }

    /** Lets go of the row once the list is torn down. */
    public void release() {
        article = null;
    }
}
