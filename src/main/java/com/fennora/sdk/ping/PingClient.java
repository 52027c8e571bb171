/*
 * Runs a whole ping as one task on the shared SDK pool and calls the listener once, from that
 * worker thread, with the filled PingResult. The host is resolved once and each probe is timed
 * with nanoTime; only answered probes add to received, the delay sum, max and min. An exception
 * stops the remaining probes, but the counts so far are still reported.
 */
package com.fennora.sdk.ping;

import com.fennora.sdk.executor.TaskExecutor;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Measures how reachable a host is: count probes (ICMP echo where allowed, else a TCP probe),
 * each timed, and reports the delays and how many answered on a background thread.
 */
public class PingClient {

    public interface PingListener {
        void onPingResult(PingResult result);
    }

    public static class PingResult {
        public String url;
        public String ip = "";
        public int count;
        public int received;
        public double maxDelay;
        public double minDelay;
        public double avgDelay;
    }

    public static void ping(final String host, final int count, final int timeoutMillis, final PingConfig config,
                            final PingListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PingResult result = new PingResult();
                result.url = host;
                result.count = count;
                double total = 0;
                try {
                    InetAddress address = InetAddress.getByName(host);
                    result.ip = address.getHostAddress();
                    for (int i = 0; i < count; i++) {
                        long start = System.nanoTime();
                        // A null interface lets any interface be used; config.ttl caps the hops
                        // and timeoutMillis bounds each probe.
                        boolean reached = address.isReachable(null, config.ttl, timeoutMillis);
                        double delay = (System.nanoTime() - start) / 1e6;
                        if (reached) {
                            result.received++;
                            total += delay;
                            result.maxDelay = Math.max(result.maxDelay, delay);
                            // The first answer sets minDelay, because the field starts at 0 and
                            // Math.min would keep that 0: delays of 12.5 then 8.1 give min 8.1 and
                            // max 12.5.
                            result.minDelay = result.received == 1 ? delay : Math.min(result.minDelay, delay);
                        }
                    }
                } catch (IOException e) {
                    // An unknown host or a failed probe counts as no answer.
                }
                // With no answers the average is 0 rather than a division by zero; two answers
                // totalling 20.6 ms give 10.3.
                result.avgDelay = result.received == 0 ? 0 : total / result.received;
                listener.onPingResult(result);
            }
        });
    }
}
