package lannetro.in.app.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that posts one multipart/form-data body: every getParams entry as a text part
 * and every getByteData entry as a file part. Callers override both in an anonymous subclass and
 * get the raw NetworkResponse back.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // text parts
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Like Volley's own form encoding, a null key or value is refused; the request
                    // then ends in the error listener.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        throw new IllegalArgumentException("getParams() returned a null key or value: (" + entry.getKey() + ", " + entry.getValue() + ")");
                    }
                    writeString(bos, twoHyphens + boundary + lineEnd);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    writeString(bos, lineEnd);
                    writeString(bos, entry.getValue() + lineEnd);
                }
            }

            // file parts
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart dataFile = entry.getValue();
                    String type = dataFile.getFileName().toLowerCase().endsWith(".png") ? "image/png" : "application/octet-stream";
                    writeString(bos, twoHyphens + boundary + lineEnd);
                    writeString(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
                    writeString(bos, "Content-Type: " + type + lineEnd);
                    writeString(bos, lineEnd);
                    bos.write(dataFile.getContent());
                    writeString(bos, lineEnd);
                }
            }

            // closing boundary
            writeString(bos, twoHyphens + boundary + twoHyphens + lineEnd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writeString(ByteArrayOutputStream bos, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(getParamsEncoding());
        bos.write(bytes, 0, bytes.length);
    }

    /**
     * File parts keyed by form field name. None by default; callers override this.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file to upload: the file name sent in the part header and its bytes.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
