package com.renmevio.healthmanagement.view.universalimageloader.core.decode;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Provide decoding image to {@link android.graphics.Bitmap Bitmap} and scaling it for needs
 */
public interface ImageDecoder {
  /**
   * Decodes image to {@link android.graphics.Bitmap Bitmap}, scale it if necessary.
   *
   * @param imageDecodingInfo Needed data for decoding image
   * @return Decoded bitmap
   * @throws IOException if some I/O exception occurs during image reading
   */
  Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
