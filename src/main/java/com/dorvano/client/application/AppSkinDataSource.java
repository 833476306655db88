/*
 * Wraps one value for one of two uses: populate writes a StyleProfile's eight colours into a JSON
 * object, and g decodes a byte array into a Bitmap. Each instance suits only the method that
 * matches what it holds, because the other method casts data to the wrong type.
 */
package com.dorvano.client.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.device.JsonPopulator;

import com.syvonia.jfkit.data.Image;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppSkinDataSource implements JsonPopulator, Image.ImageLoader {
  public final Cloneable data;

  public AppSkinDataSource(Cloneable data) {
    this.data = data;
  }

  @Override
  public void populate(JSONObject target) throws JSONException {
    StyleProfile profile = (StyleProfile) data;

    // Keys and fields pair up exactly as AppSkinInstaller fills them, for example backgroundColor
    // comes from colorPrimary and buttonTextColor from radius.
    target.put("backgroundColor", profile.colorPrimary);
    target.put("boxBackgroundColor", profile.margin);
    target.put("buttonBackgroundColor", profile.spacing);
    target.put("buttonTextColor", profile.radius);
    target.put("statusBarBackgroundColor", profile.width);
    target.put("textColor", profile.height);
    target.put("titleTextColor", profile.offsetX);
    target.put("topBarBackgroundColor", profile.offsetY);
  }

  @Override
  public Bitmap g() {
    byte[] bytes = (byte[]) this.data;
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }
}
