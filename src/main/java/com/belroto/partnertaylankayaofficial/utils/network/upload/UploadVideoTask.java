package com.belroto.partnertaylankayaofficial.utils.network.upload;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnertaylankayaofficial.PartnerApplication;
import com.belroto.partnertaylankayaofficial.R;
import com.belroto.partnertaylankayaofficial.activities.MainActivity;
import com.belroto.partnertaylankayaofficial.utils.network.Endpoints;

import org.acra.ACRA;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Uploads a recorded or picked video (a file path, a file: or a content: address) to the video
 * upload host as a multipart form: the file as "Filedata", with the user, the access token and
 * the channel. The id the host answers is what the wall post is then saved with: it is readable
 * through getUploadedVideoId() as soon as it arrives (null until then, and after a failed upload),
 * and the listener of the activity that started the upload hears onVideoUploaded.
 */
public class UploadVideoTask extends AsyncTask<Void, Void, String> {

    private static final MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");

    private Context context;
    private String path;
    private volatile String uploadedVideoId;

    public UploadVideoTask(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    protected String doInBackground(Void... params) {
        PartnerApplication application = (PartnerApplication) context.getApplicationContext();
        LocalStorage localStorage = application.getLocalStorage();
        try {
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user", localStorage.getString("belroto_user_id", ""))
                    .addFormDataPart("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                    .addFormDataPart("channel", context.getResources().getString(R.string.channel_id))
                    .addFormDataPart("Filedata", "video.mp4", videoBody())
                    .build();
            Request request = new Request.Builder().url(Endpoints.uploadVideo()).post(requestBody).build();
            Response response = application.getClient().newCall(request).execute();
            String res;
            try {
                res = response.body().string();
            } finally {
                response.close();
            }
            JSONObject json = new JSONObject(res);
            String id = json.optString("id", "");
            if (json.optString("error", "").equals("false") && !id.equals("")) {
                uploadedVideoId = id;
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String videoId) {
        if (videoId != null && context instanceof MainActivity && ((MainActivity) context).requestHelperListener != null) {
            ((MainActivity) context).requestHelperListener.onVideoUploaded(videoId);
        }
    }

    public String getUploadedVideoId() {
        return uploadedVideoId;
    }

    /**
     * A plain path or a file: address is sent from the file; a content: address is streamed
     * through the content resolver as the request is written.
     */
    private RequestBody videoBody() throws IOException {
        if (path.startsWith("content:")) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MEDIA_TYPE_MP4;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
                    if (in == null) {
                        throw new IOException("Cannot open " + path);
                    }
                    try {
                        sink.writeAll(Okio.source(in));
                    } finally {
                        in.close();
                    }
                }
            };
        }
        File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
        if (!file.isFile()) {
            throw new IOException("No video file at " + path);
        }
        return RequestBody.create(MEDIA_TYPE_MP4, file);
    }
}
