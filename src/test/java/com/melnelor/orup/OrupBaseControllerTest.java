/*
 * Runs each blank-line-separated block of the classpath file /jobs.txt as one dynamic test,
 * sending every line through MockMvc under /orup/ and comparing a digest of the response with the
 * expected token.
 */
package com.melnelor.orup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.stream.*;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

// jobs.txt 每段一项功能，每行：url[@登录名] 期望 [POST 的 JSON]
@SpringBootTest
@AutoConfigureMockMvc
class OrupBaseControllerTest {

    @Autowired
    MockMvc mvc;

    @TestFactory
    Stream<DynamicTest> jobs() throws Exception {
        String jobs = new String(getClass().getResourceAsStream("/jobs.txt").readAllBytes(), StandardCharsets.UTF_8);
        // A block is named by its first space-separated token, which is the url of its first line.
        return Stream.of(jobs.split("\n\n")).map(job -> DynamicTest.dynamicTest(job.split(" ")[0], () -> {
            for (String line : job.split("\n")) {
                String[] step = line.split(" ");
                // Appending "@ " guarantees a second element, so a line without a login name sends
                // a loginName header that trims to empty.
                String[] url = (step[0] + "@ ").split("@");
                // A third token turns the request into a POST with that JSON, which therefore may
                // contain no spaces.
                String body = mvc.perform((step.length > 2 ? post("/orup/" + url[0]).content(step[2]) : get("/orup/" + url[0]))
                        .contentType(MediaType.APPLICATION_JSON).header("loginName", url[1].trim())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
                // Quoted guid or id values, joined by commas, form the digest; numeric ids carry
                // no quotes and are not captured.
                String guids = Pattern.compile("\"(?:guid|id)\":\"(.*?)\"").matcher(body).results().map(m -> m.group(1)).collect(Collectors.joining(","));
                String actual = !guids.isEmpty() ? guids : body.isEmpty() ? "null" : body;
                // An expected token ending in .. works as a prefix, so abc.. passes for any actual
                // text that starts with abc.
                assertEquals(step[1], step[1].endsWith("..") && actual.startsWith(step[1].replace("..", "")) ? step[1] : actual, line);
            }
        }));
    }
}
