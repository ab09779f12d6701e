/*
 * Powder alert text with its share text and link; Serializable.
 */
package com.zalvarex.android.Salomon.models;

import java.io.Serializable;

public class PowderAlert implements Serializable {

    public String content;
    public String shareText;
    public String shareLink;
}
