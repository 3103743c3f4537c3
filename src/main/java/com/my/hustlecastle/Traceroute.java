/*
 * Lists network hops to a host by running the system ping command once per TTL value, from 1 up to
 * MAX_TTL, on a background AsyncTask. For each hop it parses the replying address out of ping's
 * text output, looks up a host name and pings that address again to read the round-trip time. The
 * report is built line by line and sent to Unity's MainObject through SetTracerouteResult. Early
 * failures, such as having no connection, are reported through the same call. A Handler watchdog
 * that is re-armed for every hop reports partial results when a hop stalls.
 */
package com.my.hustlecastle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Traceroute {

    /**
     * The largest TTL tried, which is the hop limit.
     */
    private final static int MAX_TTL = 30;
    /**
     * Per-hop watchdog limit in milliseconds (30 seconds).
     */
    private static final int TIMEOUT = 30000;

    private static final String PING = "PING";
    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    private static final String TIME_PING = "time=";
    private static final String FROM_PING = "From";
    private static final String SMALL_FROM_PING = "from";
    private static final String EXCEED_PING = "exceed";
    /**
     * Matched against ping's summary to detect 100% packet loss.
     */
    private static final String UNREACHABLE_PING = "100%";

    public static void trace(String hostAddress) {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            tracerouteCompleted("ConnectivityManager is null");
            return;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            tracerouteCompleted("Network not available");
            return;
        }

        // Handler() binds to the calling thread's Looper, so trace must run on a thread that has
        // one, and the watchdog fires on that thread.
        Handler handlerTimeout = new Handler();

        // Pings run in the background, off the UI thread
        //noinspection unchecked
        new ExecutePingAsyncTask(hostAddress, MAX_TTL, handlerTimeout).execute();
    }

    /**
     * Every outcome, including errors and timeouts, reaches Unity through this method.
     */
    private static void tracerouteCompleted(String result) {
        UnityPlayer.UnitySendMessage("MainObject", "SetTracerouteResult", result);
    }

    private static String parseIpFromPing(String str) {
        String ipFrom = "";
        if (str.contains(FROM_PING)) {
            ipFrom = str.substring(str.indexOf(FROM_PING) + 5);
            if (ipFrom.contains(PARENTHESE_OPEN_PING)) {
                ipFrom = ipFrom.substring(ipFrom.indexOf(PARENTHESE_OPEN_PING) + 1, ipFrom.indexOf(PARENTHESE_CLOSE_PING));
            } else {
                ipFrom = ipFrom.substring(0, ipFrom.indexOf("\n"));
                ipFrom = ipFrom.substring(0, ipFrom.contains(":") ? ipFrom.indexOf(":") : ipFrom.indexOf(" "));
            }
        } else {
            ipFrom = str.substring(str.indexOf(PARENTHESE_OPEN_PING) + 1, str.indexOf(PARENTHESE_CLOSE_PING));
        }
        return ipFrom;
    }

    private static String parseIpToPingFromPing(String str) {
        String ipTo = "";
        if (str.contains(PING)) {
            ipTo = str.substring(str.indexOf(PARENTHESE_OPEN_PING) + 1, str.indexOf(PARENTHESE_CLOSE_PING));
        }
        return ipTo;
    }

    /**
     * "time=12.3 ms" gives "12.3". The result is empty when there is no time, and parseFloat then
     * throws.
     */
    private static String parseTimeFromPing(String str) {
        String timeStr = "";
        if (str.contains(TIME_PING)) {
            timeStr = str.substring(str.indexOf(TIME_PING) + 5);
            timeStr = timeStr.substring(0, timeStr.indexOf(" "));
        }
        return timeStr;
    }

    private static class ExecutePingAsyncTask extends AsyncTask<Void, Void, StringBuilder> {
        private String url;
        private int maxTtl;
        private Handler handlerTimeout;
        private StringBuilder result;

        ExecutePingAsyncTask(String url, int maxTtl, Handler handlerTimeout) {
            this.maxTtl = maxTtl;
            this.url = url;
            this.handlerTimeout = handlerTimeout;
            this.result = new StringBuilder();
        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            String ipToPingFromPing = null;
            // If a hop outlasts TIMEOUT, this reports the partial text on the handler thread and
            // cancels the task. A cancelled AsyncTask skips onPostExecute, so the result is sent
            // once.
            Runnable runnableTimeout = new Runnable() {
                @Override
                public void run() {
                    result.append("Timeout ").append(TIMEOUT).append('\n');
                    onPostExecute(result);
                    cancel(true);
                }
            };

            try {
                for (int i = 1; i <= maxTtl; i++) {
                    // Removing and reposting restarts the timer for each hop, so the limit applies
                    // per hop and not to the whole trace.
                    handlerTimeout.removeCallbacks(runnableTimeout);
                    handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);

                    PingResult pingResult = launchPing(url, i);
                    if (pingResult.data.equals("")) {
                        result.append("Empty ping result, code ").append(pingResult.code);
                        break;
                    }

                    // The header's target address does not change between runs, so it is read only
                    // once.
                    if (i == 1) {
                        ipToPingFromPing = parseIpToPingFromPing(pingResult.data);
                    }

                    // No "From" line and full loss means this hop did not answer.
                    if (!pingResult.data.contains(FROM_PING) && pingResult.data.contains(UNREACHABLE_PING)) {
                        // One "*" line is written per silent hop, and the loop moves on to the
                        // next TTL.
                        result.append("*\n");
                        if (i == maxTtl)
                            result.append("Reached max ttl");
                        continue;
                    }

                    String ipToPing = parseIpFromPing(pingResult.data);
                    // A literal address needs no forward lookup. getHostName does a reverse lookup
                    // and returns the address text when no name is found, so a host is appended
                    // only when a name exists.
                    InetAddress inetAddress = InetAddress.getByName(ipToPing);
                    String hostName = inetAddress.getHostName();
                    result.append("Ip: ").append(ipToPing);
                    if (!ipToPing.equals(hostName)) {
                        result.append(" host: ").append(inetAddress.getHostName());
                    }

                    // Pings the hop itself for a time, using one more TTL when the hop is the
                    // final target.
                    PingResult timePingResult = launchPing(ipToPing, ipToPing.equals(ipToPingFromPing) ? i + 1 : i);
                    // Exit code 0 means a reply arrived; any other code means no time at all.
                    if (timePingResult.code == 0) {
                        try {
                            float time = Float.parseFloat(parseTimeFromPing(timePingResult.data));
                            result.append(" t: ").append(time);
                        } catch (NumberFormatException e) {
                            result.append(" failed to get time");
                        }
                    } else {
                        result.append(" failed to get time totally");
                    }
                    result.append('\n');

                    // Reaching the target's address ends the trace.
                    if (ipToPing.equals(ipToPingFromPing))
                        break;

                    if (i == maxTtl)
                        result.append("Reached max ttl");
                }
            } catch (Exception e) {
                // This also catches parse errors and the interruption caused by cancel(true).
                result.append("Exception during ping ").append(e.getMessage());
            }

            // Stops the watchdog from firing after a normal finish.
            handlerTimeout.removeCallbacks(runnableTimeout);
            return result;
        }

        private PingResult launchPing(String ip, int ttl) throws Exception {
            Runtime runtime = Runtime.getRuntime();
            // -c 1 sends a single packet and -t sets its TTL. The command string is split on
            // whitespace.
            Process pingProcess = runtime.exec("ping -c 1 -t " + ttl + " " + ip);
            StringBuilder dataSB = new StringBuilder();

            BufferedReader inputStreamReader
                    = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            try {
                String inputLine = null;
                while ((inputLine = inputStreamReader.readLine()) != null) {
                    dataSB.append(inputLine);
                    dataSB.append("\n");
                }

                // Waits only after all output has been read, so a full pipe cannot block the ping
                // process.
                int code = pingProcess.waitFor();
                return new PingResult(dataSB.toString(), code);
            } finally {
                pingProcess.destroy();
                inputStreamReader.close();
            }
        }

        @Override
        protected void onPostExecute(StringBuilder result) {
            tracerouteCompleted(result.toString());
        }

        private static class PingResult {
            String data;
            int code;

            PingResult(String data, int code) {
                this.data = data;
                this.code = code;
            }
        }
    }

}
