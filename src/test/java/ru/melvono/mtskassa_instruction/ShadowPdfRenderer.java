/*
 * Lets PdfRenderer run in JVM tests. The constructor reads the whole descriptor, rejects input
 * that does not start with "%PDF", and counts page-object markers. getPageCount reports that
 * count, and openPage builds Page objects whose shadow reports a fixed size and draws nothing. The
 * count is the only state: it is set once in the constructor and only read afterwards.
 */
package ru.melvono.mtskassa_instruction;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's PDF renderer, which Robolectric lacks (its native part is missing): it
 * counts the page objects of an uncompressed-structure PDF and draws blank A4 pages. Registered in
 * robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * Matches "/Type /Page" or "/Type/Page" but not "/Type /Pages", the page-tree node, so a file
     * with one tree node and two pages counts 2.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        // ISO-8859-1 maps every byte to exactly one char, so binary streams decode without errors
        // and the regex scans the raw bytes.
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        // Empty or non-PDF input ends here with IOException, so no renderer is built for it.
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF document");
        }
        for (Matcher matcher = PAGE.matcher(text); matcher.find(); ) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The index is not checked against pageCount; the page is built reflectively from the real
        // renderer and the index, which reaches ShadowPage's empty constructor.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Every page reports the same size, whatever its index.
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
