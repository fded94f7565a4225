/*
 * Logs every 60 seconds the userId bound to the scheduler thread, which the tests expect to be the
 * local IP followed by ":task:ScheduledTask".
 */
package io.github.tordavia.example;

import io.github.tordavia.security.core.context.SecurityContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTask {

    private static final Logger log = LoggerFactory.getLogger(ScheduledTask.class);

    @Scheduled(fixedRate = 60000)
    public void report() {
        log.info("scheduled task runs as {}", SecurityContextHolder.get().getUserId());
    }
}
