/*
 * Downloads and verifies the files of an advertising campaign on a background AsyncTask and
 * reports one outcome to a delegate. Each Job pairs a link with a target file and an expected MD5.
 * For every job the task first checks whether the file already on disk is valid, downloads it only
 * when that check fails, and stops at the first download that does not succeed. Validation
 * compares the local MD5 with the ETag of the server response and falls back to the job's hash.
 * ZipLoadingTask adds an unpack step after all downloads succeed, and onPostExecute maps the final
 * LoadingStatus to onContentLoaded or onContentLoadingFailed.
 */
package games.my.mrgs.advertising.internal;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FileLoader {

    /**
     * Receives the outcome on the main thread from onPostExecute, keyed by the campaign id given
     * to the task.
     */
    public interface FileLoadingDelegate {

        void onContentLoaded(String campaignId);

        void onContentLoadingFailed(String campaignId, LoadingStatus status);
    }

    /**
     * Only OK counts as success; every other value is passed unchanged to onContentLoadingFailed.
     */
    public enum LoadingStatus {
        OK,
        INCORRECT_PARAMS,
        STORAGE_ERROR,
        NO_CONNECTION,
        INVALID_REQUEST,
        SERVER_ERROR,
        BROKEN_FILE,
        INVALID_LINK
    }

    public static class LoadingTask extends AsyncTask<Void, Void, LoadingStatus> {

        private static final String E_TAG = "ETag";
        private static final String TAG = "LoadingTask";

        /**
         * _data and _campaignId are protected so ZipLoadingTask can walk the same jobs after the
         * downloads and tag its metric.
         */
        protected final List<Job> _data;
        protected final String _campaignId;

        private final FileLoadingDelegate _delegate;

        public LoadingTask(String campaignId, List<Job> data, FileLoadingDelegate delegate) {
            _data = data;
            _campaignId = campaignId;
            _delegate = delegate;
        }

        @Override
        protected LoadingStatus doInBackground(Void... params) {
            // An empty job list returns OK without any network call. res is overwritten by the
            // download result, so an exists failure such as BROKEN_FILE or INVALID_REQUEST is
            // never returned on its own. Only a failed download ends the loop, and any later jobs
            // are then skipped.
            LoadingStatus res = LoadingStatus.OK;
            for (Job job : _data) {
                res = exists(job.link, job.data, job.hash, job.isCheckHasDisabled);
                if (res == LoadingStatus.OK) {
                    continue;
                }

                res = downloadFile(job.link, job.data, job.hash, job.isCheckHasDisabled);

                if (res != LoadingStatus.OK) {
                    break;
                }
            }

            return res;
        }

        @NonNull
        private HttpURLConnection openConnection(String link) throws IOException {
            final MRGServiceImpl mrgs = (MRGServiceImpl) MRGService.getInstance();
            // A link that passes validateLink is used as is; any other link is treated as a path
            // and appended to the MRGS host.
            final URL url = MRGSAdvertisingUtils.validateLink(link)
                    ? new URL(link)
                    : new URL(mrgs.getHost().getMRGSHost() + link);
            return (HttpURLConnection) url.openConnection();
        }

        /**
         * Returns OK only when the file exists and either hash checking is off or its MD5 matches;
         * any other status makes doInBackground download the file.
         */
        private LoadingStatus exists(String link,
                                     File file,
                                     String expectedMD5,
                                     boolean checkHashDisabled) {
            HttpURLConnection urlConnection = null;
            try {
                if (!file.exists()) {
                    String cause = "file is not exist for link: " + link + " at path " + file.getAbsolutePath();
                    MRGSLog.d(TAG + "#exists failed, cause: " + cause);
                    return LoadingStatus.BROKEN_FILE;
                }
                // With hash checking disabled, a file that is present is accepted without
                // contacting the server.
                if (checkHashDisabled) {
                    MRGSLog.d(TAG + "#exists - checking hashes is disabled. Consider that file is correct.");
                    return LoadingStatus.OK;
                }

                urlConnection = openConnection(link);
                // A HEAD request fetches only the headers, which is enough to read the ETag
                // without transferring the body.
                urlConnection.setRequestMethod("HEAD");
                MRGSLog.d(TAG + "#exists request hash by url: " + urlConnection.getURL());
                final int code = urlConnection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    final String message = "http error - " + urlConnection.getResponseMessage();
                    MRGSLog.d(TAG + "#exists failed, cause: " + message);
                    return LoadingStatus.INVALID_REQUEST;
                }

                String actualMD5 = extractHash(urlConnection);

                // If the ETag is missing or is not an MD5, actualMD5 is null and the local file is
                // compared with the job's expected hash instead.
                if (checkFileHash(file, expectedMD5, actualMD5)) {
                    MRGSLog.d(TAG + "#exists skip downloading cause, " +
                            "file is already downloaded and hashes are equals.");
                    return LoadingStatus.OK;
                }

                AdvertisingMetrics.localHashCheckingError(_campaignId);

                String cause = "file is broken, hashes are not equals.";
                MRGSLog.d(TAG + "#exists failed, cause: " + cause);
                return LoadingStatus.BROKEN_FILE;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return LoadingStatus.STORAGE_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return LoadingStatus.NO_CONNECTION;
            } finally {
                // Disconnecting in finally releases the connection on every return and exception
                // path.
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        /**
         * Loads content from link to file
         */
        @NonNull
        protected LoadingStatus downloadFile(String link,
                                             File file,
                                             String expectedMD5,
                                             boolean checkHashDisabled) {

            HttpURLConnection urlConnection = null;
            try {
                final String loadingMessage = TAG + "#dowload - loading content from url: " + link;
                MRGSLog.d(loadingMessage + " at path " + file.getAbsolutePath());
                urlConnection = openConnection(link);
                final int code = urlConnection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    final String cause = "cannot download file cause: " + urlConnection.getResponseMessage();
                    MRGSLog.d(TAG + " " + cause);
                    return LoadingStatus.INVALID_REQUEST;
                }

                // The hash is read from the GET response headers before the body is consumed; with
                // hash checking disabled it is skipped, and success depends only on the transfer.
                @Nullable String hash = checkHashDisabled ? null : extractHash(urlConnection);
                // The file is written to disk before verification, so a hash mismatch still leaves
                // the downloaded bytes at the target path and returns BROKEN_FILE.
                extractFile(urlConnection, file);

                MRGSLog.d(TAG + " saved content from url: " + urlConnection.getURL() + " at path " + file.getAbsolutePath());
                if (checkHashDisabled || checkFileHash(file, expectedMD5, hash)) {
                    MRGSLog.d(TAG + "#dowload success: file has been downloaded successfully.");
                    return LoadingStatus.OK;
                }

                AdvertisingMetrics.hashCheckingError(_campaignId);

                String cause = "hashes are not equals.";
                MRGSLog.d(TAG + "#dowload failed, cause: " + cause);
                return LoadingStatus.BROKEN_FILE;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return LoadingStatus.STORAGE_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return LoadingStatus.NO_CONNECTION;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        @Nullable
        private String extractHash(@NonNull HttpURLConnection connection) {
            String hex = connection.getHeaderField(E_TAG);
            if (MRGSStringUtils.isEmpty(hex)) {
                MRGSLog.d(TAG + " cannot extract hash cause ETag is null");
                return null;
            }

            MRGSLog.d(TAG + " ETag: " + hex);
            int length = hex.length();
            // Strips one double quote from each end: a quoted 32-character hash is 34 characters
            // long, giving s = 1, e = 33 and a 32-character result. A lone quote gives s = 1, e =
            // 0, which makes substring throw, so null is returned.
            int s = hex.startsWith("\"") ? 1 : 0;
            int e = hex.endsWith("\"") ? length - 1 : length;
            try {
                hex = hex.substring(s, e);
            } catch (IndexOutOfBoundsException substringException) {
                MRGSLog.d(TAG + " hash substring failed: " + hex);
                return null;
            }

            // Any value that MRGS.isMd5Hash rejects yields null, which makes checkFileHash fall
            // back to the job's hash.
            if (MRGS.isMd5Hash(hex)) {
                MRGSLog.d(TAG + " hash from ETag: " + hex);
                return hex;
            }

            MRGSLog.d(TAG + " ETag is broken: " + hex);
            return null;
        }

        private void extractFile(@NonNull HttpURLConnection connection,
                                 @NonNull File file) throws IOException {
            // make sure that the dir exists
            //noinspection all
            file.getParentFile().mkdirs();
            // The nested finally blocks close the input before the output, and they still close
            // the output if opening or copying the input throws.
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            try {
                InputStream input = connection.getInputStream();
                try {
                    MRGSStreamUtils.copy(input, output);
                    output.flush();
                } finally {
                    // Close the input and output streams
                    input.close();
                }
            } finally {
                output.close();
            }
        }

        private boolean checkFileHash(@NonNull File file,
                                      @NonNull String expectedMD5,
                                      @Nullable String actualMD5) {
            // Compares the local MD5 with the server hash when one was extracted, and otherwise
            // with the job's expected hash.
            final String md5 = MRGS.md5File(file.getAbsolutePath());
            return md5.equals(MRGSStringUtils.isNotEmpty(actualMD5) ? actualMD5 : expectedMD5);
        }

        @Override
        protected void onPostExecute(LoadingStatus loadingStatus) {
            // A null delegate is allowed and simply drops the result.
            if (_delegate != null) {
                if (loadingStatus == LoadingStatus.OK) {
                    _delegate.onContentLoaded(_campaignId);
                } else {
                    _delegate.onContentLoadingFailed(_campaignId, loadingStatus);
                }
            }
        }
    }

    public static class ZipLoadingTask extends LoadingTask {

        private static final String ZIP_EXT = ".zip";

        public ZipLoadingTask(String campaignId, List<Job> data, FileLoadingDelegate delegate) {
            super(campaignId, data, delegate);
        }

        @Override
        protected LoadingStatus doInBackground(Void... params) {
            // Unpacking runs only after every job was validated or downloaded successfully; a
            // failed base result is returned unchanged.
            LoadingStatus res = super.doInBackground(params);
            if (res != LoadingStatus.OK) {
                return res;
            }

            boolean success = true;
            for (Job job : _data) {
                if (job.data.getName().endsWith(ZIP_EXT)) {
                    // Each file whose name ends in the case-sensitive .zip suffix is unpacked into
                    // its own directory. &= keeps unpacking the remaining archives after a
                    // failure, and any single failure reports zipExtractError and returns
                    // BROKEN_FILE.
                    success &= ZipExtractor.unpackZip(job.data.getParentFile().getAbsolutePath(), job.data);
                }
            }

            if (success) {
                return LoadingStatus.OK;
            } else {
                AdvertisingMetrics.zipExtractError(_campaignId);
                return LoadingStatus.BROKEN_FILE;
            }
        }
    }

    /**
     * One file to fetch: the link, the local target, the expected MD5 used when the server
     * supplies no usable ETag, and whether hash checks are skipped.
     */
    public static class Job {
        final String link;
        final File data;
        final String hash;
        final boolean isCheckHasDisabled;

        /**
         * This constructor always enables hash checking.
         */
        public Job(String link, File data, String hash) {
            this.link = link;
            this.data = data;
            this.hash = hash;
            this.isCheckHasDisabled = false;
        }

        public Job(String link, File data, String hash, boolean isCheckHasDisabled) {
            this.link = link;
            this.data = data;
            this.hash = hash;
            this.isCheckHasDisabled = isCheckHasDisabled;
        }
    }
}
