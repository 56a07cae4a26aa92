/*
 * One caption track: a language that TrackListCallback matches, a label and a URL.
 */
package com.brivitor.idiom;

import java.net.URL;

public class CaptionTrack {
    public String lang;
    public String label;
    public URL url;
}
