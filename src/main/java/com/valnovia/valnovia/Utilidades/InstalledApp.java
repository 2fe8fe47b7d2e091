package com.valnovia.valnovia.Utilidades;

import android.graphics.drawable.Drawable;

/** An installed app; selected is 1 while it is the chosen player. */
public class InstalledApp {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;
    public int selected;
}
