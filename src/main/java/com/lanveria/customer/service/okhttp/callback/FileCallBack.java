/*
 * Streams a response body into a file in a folder that is created when missing, using a 2 KB
 * buffer. After each chunk it posts download progress to the main thread. It returns the File as
 * the parsed result, which RequestCall then passes to onResponse. Like any parseNetworkResponse,
 * it runs on the network thread.
 */
package com.lanveria.customer.service.okhttp.callback;

import com.lanveria.customer.service.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName and hands the file over.
 */
public abstract class FileCallBack extends Callback<File>
{
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception
    {
        File dir = new File(destFileDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the length is unknown; the progress below then reports 1 from
        // the first chunk on.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file))
        {
            int len;
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
                sum += len;
                // For example, 1024 of 4096 bytes gives 0.25. The value is final, so each posted
                // Runnable keeps its own value even though the loop goes on.
                final float progress = total > 0 ? sum * 1.0f / total : 1f;
                OkHttpUtils.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        inProgress(progress, total);
                    }
                });
            }
        }
        return file;
    }
}
