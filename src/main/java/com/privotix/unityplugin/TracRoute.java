package com.privotix.unityplugin;

import android.os.AsyncTask;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a traceroute from repeated ping runs with a rising TTL. Each hop is sent to
 * UnityMessageObj as "OnTraceRtInfo", and "OnTraceFinished" is sent when the target is reached, when
 * maxTtl is reached without it, or on error. listTask and traces are static, so all instances share
 * them.
 */
public class TracRoute {
    private static String TAG = "TracRoute";

    public String UnityMessageObj = "";

    private static List<ExecuteTracerouteAsyncTask> listTask = new ArrayList<>();

    private static boolean isStopAllTask = false;
    private final int MAX_TTL = 30;
    /**
     * The hop under test. It is shared by every task this instance chains, and each task reads it
     * when it runs.
     */
    private int ttl = 1;
    private String ipToPing;

    private static final String PING = "PING";
    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    private static final String FROM_PING = "From";
    private static final String SMALL_FROM_PING = "from";
    private static final String TIME_PING = "time=";
    private static final String ICMP_SEQ = "icmp_seq";
    private static final String UNREACHABLE_PING = "100%";
    private static final String EXCEED_PING = "exceed";


    /**
     * maxTtl is the highest TTL probed. Any running trace is cancelled and its results cleared
     * before the stop flag is lowered again, and the trace starts over at the first hop.
     */
    public void StartTrac(String target, int maxTtl){
        StopTrac(true);
        isStopAllTask = false;
        ttl = 1;
        ExecuteTracerouteAsyncTask executeTracerouteAsyncTask = new ExecuteTracerouteAsyncTask(maxTtl, target);
        try {
            // If execute throws, the task is marked stopped and is not tracked.
            executeTracerouteAsyncTask.execute();
            listTask.add(executeTracerouteAsyncTask);
        } catch (Throwable throwable) {
            executeTracerouteAsyncTask.stopTask(true);
        }
    }

    public void StopTrac(boolean mayInterruptIfRunning){
        // The flag is raised before cancelling, so onPostExecute of a task still in flight does
        // not chain a successor.
        isStopAllTask = true;
        for (int i = 0; i < listTask.size(); i ++){
            listTask.get(i).stopTask(mayInterruptIfRunning);
        }
        listTask.clear();
        traces.clear();
    }

    private void sendTraceFinished() {
        UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceFinished", "");
    }

    private static List<TracerouteContainer> traces = new ArrayList<>();

    private class ExecuteTracerouteAsyncTask extends AsyncTask<Void, Void, String> {
        private int maxTtl;
        private String target;
        private boolean isTaskStop = false;

        public ExecuteTracerouteAsyncTask(int maxTtl, String target) {
            this.maxTtl = maxTtl;
            this.target = target;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = "";
            try {
                response = launchPing(target);
                // One ping run gives one hop: the first responder's address plus every time= value
                // found.
                TracerouteContainer container = new TracerouteContainer(ttl, parseIpFromPing(response), parseTimeFromPing(response));

                // 在这里输出每次容器的内容。
                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo", container.toString());

                traces.add(container);
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "doInBackground, Throwable: " + t.toString());
                }

                // When launchPing throws, response stays "", so onPostExecute ends the chain.
                UnityPlayer.UnitySendMessage(UnityMessageObj, "OnTraceRtInfo", "Exception: " + t.toString());
                sendTraceFinished();
            }
            return response;
        }

        /**
         * Execute the ping command through ttl.
         *
         * @param target the target host.
         * @return the ping response.
         * @throws IOException if the ping process cannot be started or read.
         */
        private String launchPing(String target) throws IOException {
            long start = System.nanoTime();
            // "-c 3" sends three probes. "-t" sets the IP TTL, so the packets expire at hop ttl
            // and that router answers.
            Process pingProcess = Runtime.getRuntime().exec(new String[] {"ping", "-c", "3", "-t", String.valueOf(ttl), target});
            InputStreamReader reader = new InputStreamReader(pingProcess.getInputStream());
            BufferedReader buffer = new BufferedReader(reader);
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null) {
                output.append(line);
                // A reply line without its own time=, such as a TTL-exceeded notice, gets the time
                // elapsed since the process started, so parseTimeFromPing still finds a value.
                if ((line.contains(FROM_PING) || line.contains(SMALL_FROM_PING))) {
                    if (!line.contains(TIME_PING)) {
                        long end = System.nanoTime();
                        // Nanoseconds to milliseconds. For example, 12,500,000 ns gives
                        // "time=12.5".
                        float diff = (float) (end - start) / 1000000;
                        output.append(" ").append(TIME_PING).append(diff).append(" ");
                    }
                }
                output.append("\n");
            }

            try {
                buffer.close();
            } catch (Throwable throwable) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "launchPing, close BufferedReader Throwable: " + throwable.toString());
                }
            }
            try {
                reader.close();
            } catch (Throwable throwable) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "launchPing, destroy InputStreamReader Throwable: " + throwable.toString());
                }
            }
            try {
                if (pingProcess != null) {
                    pingProcess.destroy();
                }
            } catch (Throwable throwable) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "launchPing, destroy process Throwable: " + throwable.toString());
                }
            }

            String response = output.toString();
            // Empty output throws, which ends the chain through the empty result.
            if (response.equals("")) {
                throw new IllegalArgumentException();
            }
            // Only the first-hop run records the target address, taken from the "PING host (addr)"
            // header. Later hops are compared against it.
            if (ttl == 1) ipToPing = parseIpToPingFromPing(response);
            return response;
        }

        public void stopTask(boolean mayInterruptIfRunning) {
            this.cancel(mayInterruptIfRunning);
            isTaskStop = true;
        }

        /**
         * Definition of the post execute operation.
         *
         * @param s the string.
         */
        @Override
        protected void onPostExecute(String s) {
            // An empty result means the run failed. The chain stops here without sending
            // OnTraceFinished.
            if (s == null || s.isEmpty()) {
                return;
            }
            if (traces.size() == 0) {
                return;
            }
            int tracePos = traces.size() - 1;
            // The latest hop answered from the target itself.
            if (traces.get(tracePos).getIp().equals(ipToPing)) {
                // If the target is reached below maxTtl, the entry is dropped and one more run is
                // made at maxTtl. If that run answers from the target too, the else branch below
                // sends OnTraceFinished.
                if (ttl < maxTtl) {
                    ttl = maxTtl;
                    traces.remove(tracePos);

                    if (!isTaskStop && !isStopAllTask) {
                        ExecuteTracerouteAsyncTask executeTracerouteAsyncTask = new ExecuteTracerouteAsyncTask(maxTtl, target);
                        try {
                            executeTracerouteAsyncTask.execute();
                            listTask.add(executeTracerouteAsyncTask);
                        } catch (Throwable throwable) {
                            executeTracerouteAsyncTask.stopTask(true);
                        }
                    }
                } else {
                    sendTraceFinished();
                }
            } else {
                // At maxTtl without a reply from the target, the trace ends as finished.
                if (ttl < maxTtl) {
                    ttl++;

                    // Both the task's own flag and the global flag are checked, so neither a
                    // stopped task nor StopTrac leads to a successor.
                    if (!isTaskStop && !isStopAllTask) {
                        ExecuteTracerouteAsyncTask executeTracerouteAsyncTask = new ExecuteTracerouteAsyncTask(maxTtl, target);
                        try {
                            executeTracerouteAsyncTask.execute();
                            listTask.add(executeTracerouteAsyncTask);
                        } catch (Throwable throwable) {
                            executeTracerouteAsyncTask.stopTask(true);
                        }
                    }
                } else {
                    sendTraceFinished();
                }
            }
            super.onPostExecute(s);

            // A finished task removes itself, so listTask holds only tasks that can still be
            // cancelled.
            this.stopTask(true);
            listTask.remove(this);
        }
    }

    /**
     * Parse the IP field from the ping response.
     *
     * @param response the ping response.
     * @return the ip.
     */
    private static String parseIpFromPing(String response) {
        // Returns "" when there is no "from" or parsing throws.
        String ip = "";
        try {
            String responseLower = response.toLowerCase();
            int startInd = responseLower.indexOf(SMALL_FROM_PING);
            if (responseLower.contains(SMALL_FROM_PING)) {
                // Matching is done on lowercased text, so "From" and "from" both match. The 5
                // skips "from ". The returned address is lowercase.
                ip = responseLower.substring(startInd + 5);
                // "from name (addr): ..." yields "addr". Without parentheses, the text up to the
                // first ":" or space on that line is used.
                if (ip.contains(PARENTHESE_OPEN_PING)) {
                    int parOpenInd = ip.indexOf(PARENTHESE_OPEN_PING);
                    int parCloseInd = ip.indexOf(PARENTHESE_CLOSE_PING);
                    ip = ip.substring(parOpenInd + 1, parCloseInd);
                } else {
                    int newLineIndex = ip.indexOf("\n");
                    ip = ip.substring(0, newLineIndex);
                    int separatorInd = ip.contains(":") ? ip.indexOf(":") : ip.indexOf(" ");
                    ip = ip.substring(0, separatorInd);
                }
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "parseIpFromPing, Throwable: " + throwable.toString());
            }
        }

        return ip;
    }

    /**
     * Parse the pinged target IP from the PING header of the response.
     *
     * @param response the ping response.
     * @return the ip.
     */
    private static String parseIpToPingFromPing(String response) {
        String ip = "";
        try {
            // Takes the first parentheses in the response, which belong to the "PING host (addr)"
            // header. Returns "" if PING is absent.
            if (response.contains(PING)) {
                int parOpenInd = response.indexOf(PARENTHESE_OPEN_PING);
                int parCloseInd = response.indexOf(PARENTHESE_CLOSE_PING);
                ip = response.substring(parOpenInd + 1, parCloseInd);
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "parseIpToPingFromPing, Throwable: " + throwable.toString());
            }
        }

        return ip;
    }

    /**
     * Parse the time field from the ping response.
     *
     * @param response the ping response.
     * @return the time.
     */
    private static ArrayList<String> parseTimeFromPing(String response) {
        ArrayList<String> times = new ArrayList<>();
        try {
            int timeInd;
            // Each match consumes text up to the following space, after "time=". For example,
            // "time=12.5 ms" gives "12.5". A value with no space after it throws, and the
            // times collected so far are returned.
            while ((timeInd = response.indexOf(TIME_PING)) >= 0) {
                String timeFromStart = response.substring(timeInd + TIME_PING.length());
                int spaceInd = timeFromStart.indexOf(" ");
                times.add(timeFromStart.substring(0, spaceInd));
                response = timeFromStart.substring(spaceInd + 1);
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "parseTimeFromPing, Throwable: " + throwable.toString());
            }
        }

        return times;
    }

}
