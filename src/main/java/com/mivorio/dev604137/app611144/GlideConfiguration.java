package com.mivorio.dev604137.app611144;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration
  implements a
{
  /**
   * Prefers ARGB_8888 decoding: full color and alpha, four bytes per pixel.
   */
  public final void a(f_2 builder)
  {
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
