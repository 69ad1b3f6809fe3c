/*
 * Shadows ImageDecoder so that content-URI sources yield their real pixels. The one-argument
 * decode opens the source's URI through its resolver and decodes the stream with BitmapFactory.
 * The two-argument decode first lets the stock shadow work out the size the header listener asks
 * for, then scales the real pixels to that size. Other kinds of source get the stock shadow's
 * bitmap unchanged.
 */
package com.talderex.photocrafter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric's (legacy graphics) ImageDecoder hands out blank bitmaps of the right size; this
 * decodes a ContentResolver source through BitmapFactory, which reads the real pixels.
 */
@Implements(ImageDecoder.class)
public class ShadowPixelImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static Bitmap decodeBitmap(ImageDecoder.Source source) throws IOException {
        // Reads the source's private resolver and URI fields by reflection.
        ContentResolver resolver = ReflectionHelpers.getField(source, "mResolver");
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // BitmapFactory gives null for bytes it cannot decode; that becomes an IOException, as
            // the decode signature declares.
            if (bitmap == null)
                throw new IOException("not an image: " + uri);
            return bitmap;
        }
    }

    /** For a ContentResolver source: the size the header listener asks for, with the pixels of the one-argument decode. */
    @Implementation
    protected static Bitmap decodeBitmap(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener listener) throws IOException {
        // @Direct calls the stock ShadowImageDecoder code, not this override, and gives a bitmap
        // of the listener's size.
        Bitmap sized = reflector(ImageDecoderReflector.class).decodeBitmap(source, listener);
        if (!source.getClass().getSimpleName().equals("ContentResolverSource"))
            return sized;
        // Filtered scaling maps the full decode onto that size; a 64×48 image with a 32×24 target,
        // for example, is halved.
        return Bitmap.createScaledBitmap(decodeBitmap(source), sized.getWidth(), sized.getHeight(), true);
    }

    @ForType(ImageDecoder.class)
    interface ImageDecoderReflector {
        @Static
        @Direct
        Bitmap decodeBitmap(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener listener);
    }
}
