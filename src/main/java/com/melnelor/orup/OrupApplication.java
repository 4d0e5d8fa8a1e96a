/*
 * Starts the Spring Boot application, whose auto-configuration scans this package and its
 * subpackages.
 */
package com.melnelor.orup;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class OrupApplication {

    public static void main(String[] args) {
        SpringApplication.run(OrupApplication.class, args);
    }
}
