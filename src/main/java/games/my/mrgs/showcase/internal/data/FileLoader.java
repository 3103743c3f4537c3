/*
 * Downloads a list of files in order on a background thread and reports one result to a delegate
 * on the UI thread. TitleManager and other callers build Job entries (source link, target file,
 * optional expected hash, optional MD5 side file) and hand them to a LoadingTask. doInBackground
 * walks the jobs and calls download for each one. It publishes the current job index and byte
 * counts through volatile fields, so another thread can poll progress while the task runs.
 * onPostExecute then maps the final LoadingStatus to exactly one delegate callback.
 */
package games.my.mrgs.showcase.internal.data;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.MRGSAdvertisingUtils;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The showcase's downloads (LoadingStatus as the ads' FileLoader). Its task tells which job runs
 * and how much of it has arrived, so a nearly finished video is not cancelled.
 */
public class FileLoader extends games.my.mrgs.advertising.internal.FileLoader {

    /**
     * One file to fetch. An empty or null hash means the file's content is not checked unless the
     * server sends an MD5 ETag.
     */
    public static class Job {
        final String link;
        final File file;
        @Nullable
        final String hash;
        /**
         * Where the MD5 of the checked file is written, for a later check without the server.
         */
        @Nullable
        final File md5File;

        public Job(@NonNull String link, @NonNull File file, @Nullable String hash, @Nullable File md5File) {
            this.link = link;
            this.file = file;
            this.hash = hash;
            this.md5File = md5File;
        }
    }

    /**
     * Skips a job whose file exists and matches its hash (any existing file when it has none; never
     * a job that writes an MD5 file, whose caller found no checked file);
     * otherwise downloads it and checks the MD5 against the server's ETag, else the job's hash.
     * The first failure stops the task.
     */
    public static class LoadingTask extends AsyncTask<Void, Void, LoadingStatus> {
        private final String id;
        private final List<Job> jobs;
        @Nullable
        private final FileLoadingDelegate delegate;
        /**
         * Written by the worker thread and read by the getters from other threads, so each is
         * volatile. They only move forward within one job.
         */
        private volatile int jobIndex;
        private volatile long contentLength;
        private volatile long contentLoadedLength;

        public LoadingTask(@NonNull String id, @NonNull List<Job> jobs, @Nullable FileLoadingDelegate delegate) {
            this.id = id;
            this.jobs = jobs;
            this.delegate = delegate;
        }

        public int getJobSize() {
            return jobs.size();
        }

        public int getJobIndex() {
            return jobIndex;
        }

        public long getContentLength() {
            return contentLength;
        }

        public long getContentLoadedLength() {
            return contentLoadedLength;
        }

        @Override
        protected LoadingStatus doInBackground(Void... voids) {
            // Cancellation is checked before each job, so a cancelled task does not start the next
            // download.
            for (int i = 0; i < jobs.size() && !isCancelled(); i++) {
                // Set before the skip check, so after the loop it holds the index of the last job
                // that was considered.
                jobIndex = i;
                Job job = jobs.get(i);
                if (job.md5File == null && job.file.exists() && (MRGSStringUtils.isEmpty(job.hash) || job.hash.equals(MRGS.md5File(job.file.getAbsolutePath())))) {
                    continue;
                }
                LoadingStatus status = download(job);
                if (status != LoadingStatus.OK) {
                    MRGSLog.d("Showcase FileLoader " + job.link + ": " + status);
                    return status;
                }
            }
            return LoadingStatus.OK;
        }

        @NonNull
        private LoadingStatus download(@NonNull Job job) {
            // Progress is reset per job. contentLength becomes -1 below when the server sends no
            // Content-Length.
            contentLength = 0;
            contentLoadedLength = 0;
            HttpURLConnection connection = null;
            File partial = null;
            try {
                // A link that validateLink rejects is treated as relative and prefixed with the
                // MRGS host.
                String link = MRGSAdvertisingUtils.validateLink(job.link) ? job.link
                        : ((MRGServiceImpl) MRGService.getInstance()).getHost().getMRGSHost() + job.link;
                connection = (HttpURLConnection) new URL(link).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return LoadingStatus.INVALID_REQUEST;
                }
                contentLength = connection.getContentLengthLong();
                String etag = connection.getHeaderField("ETag");
                // The quotes around an ETag value are stripped so it can be compared as a bare hex
                // digest.
                etag = etag == null ? null : etag.replace("\"", "");
                //noinspection ResultOfMethodCallIgnored
                job.file.getParentFile().mkdirs();
                // Marked for deletion before any byte is written. A failed, cancelled or
                // mismatched download therefore leaves no half-written file for the skip check in
                // doInBackground to accept.
                partial = job.file;
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(job.file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = input.read(buffer)) > 0) {
                        // Checked per 8 KB chunk. A cancel mid-download returns NO_CONNECTION, and
                        // finally deletes the partial file.
                        if (isCancelled()) {
                            return LoadingStatus.NO_CONNECTION;
                        }
                        output.write(buffer, 0, n);
                        contentLoadedLength += n;
                    }
                }
                String md5 = MRGS.md5File(job.file.getAbsolutePath());
                String expected = MRGS.isMd5Hash(etag) ? etag : job.hash;
                if (MRGSStringUtils.isNotEmpty(expected) && !expected.equalsIgnoreCase(md5)) {
                    return LoadingStatus.BROKEN_FILE;
                }
                // Only a verified file is kept, and it is cleared here before the MD5 side file is
                // written.
                partial = null;
                if (job.md5File != null) {
                    try (OutputStream output = new FileOutputStream(job.md5File)) {
                        output.write(md5.getBytes("UTF-8"));
                    }
                }
                return LoadingStatus.OK;
            } catch (FileNotFoundException e) {
                return LoadingStatus.STORAGE_ERROR;
            } catch (IOException e) {
                return LoadingStatus.NO_CONNECTION;
            } finally {
                if (partial != null) {
                    //noinspection ResultOfMethodCallIgnored
                    partial.delete();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(LoadingStatus status) {
            // AsyncTask calls onCancelled instead of this method after cancel, so a cancelled task
            // notifies neither callback.
            if (delegate != null) {
                if (status == LoadingStatus.OK) {
                    delegate.onContentLoaded(id);
                } else {
                    delegate.onContentLoadingFailed(id, status);
                }
            }
        }
    }
}
