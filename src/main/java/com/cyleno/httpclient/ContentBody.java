package com.cyleno.httpclient;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    /**
     * This method should return a filename for this content body if one is
     * defined. If such a definition does not exist it should return
     * <code>null</code> instead.  Filenames are typically associated with
     * content bodies representing file attachments for email messages or
     * multipart HTTP requests (file uploads).
     *
     * @return Filename for this content body if one is defined or
     *         <code>null</code> otherwise
     */
    public String getFilename();

    /**
     * Writes the content to the specified output stream. It is expected
     * that this method will call
     * {@link java.io.OutputStream#flush()} but <b>not</b>
     * {@link java.io.OutputStream#close()} before returning.
     *
     * @param out the <code>OutputStream</code> for writing the content
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException;

}
