/*
 * Starts the Spring Boot application with @Async on and supplies a TaskDecorator, so background
 * tasks log with the submitting thread's MDC values.
 */
package com.ralvitia.desktop;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication
public class DesktopApplication {

  public static void main(String[] args) {
    SpringApplication.run(DesktopApplication.class, args);
  }

  /**
   * Hands the MDC values set by the controller ("pf", "org") on to the @Async threads.
   */
  @Bean
  public TaskDecorator mdcTaskDecorator() {
    return tache -> {
      // Copied on the submitting thread; null when that thread has no MDC values.
      Map<String, String> contexte = MDC.getCopyOfContextMap();
      return () -> {
        MDC.setContextMap(contexte == null ? Map.of() : contexte);
        try {
          tache.run();
        } finally {
          // Keeps a pooled thread from carrying these values into its next task.
          MDC.clear();
        }
      };
    };
  }
}
