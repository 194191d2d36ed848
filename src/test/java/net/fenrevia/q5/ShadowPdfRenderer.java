package net.fenrevia.q5;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's PDF renderer (pdfium, native) stood in: it reads the page sizes of the PDF file and draws each page's
 * frame in black on white, so that the app's pages have content to send.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * One {width, height} pair per MediaBox found, in file order.
     */
    final List<int[]> sizes = new ArrayList<>();
    @RealObject
    PdfRenderer real;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        // ISO-8859-1 turns each byte into one character, so binary streams can't break decoding.
        // Only integer boxes at origin 0 0 match: "/MediaBox [0 0 595 842]" gives 595 x 842.
        Matcher m = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        while (m.find()) sizes.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        // A file with no matching MediaBox is refused, so getPageCount is never 0.
        if (sizes.isEmpty()) throw new IOException("not a PDF");
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Builds a real Page, whose constructor ShadowPdfPage replaces. Passing this renderer lets
        // the page read its size from sizes.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }
}
