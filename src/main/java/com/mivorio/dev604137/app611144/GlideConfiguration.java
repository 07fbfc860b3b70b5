/*
 * Glide module that asks Glide to decode images as 32-bit ARGB_8888 where it can and registers no
 * extra components.
 */
package com.mivorio.dev604137.app611144;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration
  implements GlideModule
{
  public final void applyOptions(Context context, GlideBuilder builder)
  {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  public final void registerComponents(Context context, Glide glide)
  {
  }
}
