/*
 * Bundles a content string and an md5 string as package-visible fields with no accessors.
 */
package com.zalvidor.shentu.model;

class Edition {

    String content;
    String md5;
}
