/*
 * Keeps a reference to the bitmap last shown so it can be written to disk as a JPEG on request;
 * the reference is dropped when the view leaves its window.
 */
package it.taldalor.flipper.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import it.taldalor.utility.network.NetworkCover;

import java.io.FileOutputStream;
import java.io.IOException;

public class ArticleImageView extends NetworkCover {

    public ArticleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap b;

    @Override
    public void setImageBitmap(Bitmap bm) {
        b = bm;
        super.setImageBitmap(bm);
    }

    /**
     * Returns the path on success, or null when no bitmap is held or writing fails.
     */
    public String saveImage(String outFilePath) {
        if (b != null) {
            try (FileOutputStream out = new FileOutputStream(outFilePath)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return outFilePath;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        b = null;
        super.onDetachedFromWindow();
    }
}
