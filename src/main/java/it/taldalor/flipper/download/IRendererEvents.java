/*
 * Callback a render task calls with the page once its image is saved.
 */
package it.taldalor.flipper.download;

import it.taldalor.models.Page;

public interface IRendererEvents {
    void PDFCompleted(Page page);
}
