package com.melnelor.orup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.*;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * jobs.txt 每段一项功能，每行一步：url（@ 后为登录名）、期望（各 guid 或树节点 id，无则原文，空为 null，.. 结尾只比开头）、有则 POST 的请求体
 */
@SpringBootTest
@AutoConfigureMockMvc
class OrupBaseControllerTest {

    private static final Pattern GUID = Pattern.compile("\"(?:guid|id)\":\"(.*?)\"");

    @Autowired
    MockMvc mvc;

    private String call(String[] step) throws Exception {
        String[] url = (step[0] + "@ ").split("@");
        String body = mvc.perform((step.length > 2 ? post("/orup/" + url[0]).content(step[2].replace('\'', '"')) : get("/orup/" + url[0]))
                .contentType(MediaType.APPLICATION_JSON).header("loginName", url[1].trim())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String guids = GUID.matcher(body).results().map(m -> m.group(1)).collect(Collectors.joining(","));
        return !guids.isEmpty() ? guids : body.isEmpty() ? "null" : body;
    }

    @TestFactory
    Stream<DynamicTest> jobs() throws Exception {
        String jobs = new String(getClass().getResourceAsStream("/jobs.txt").readAllBytes(), StandardCharsets.UTF_8);
        return Arrays.stream(jobs.split("\n\n")).map(job -> DynamicTest.dynamicTest(job.split(" ")[0], () -> {
            for (String line : job.split("\n")) {
                String[] step = line.split(" ");
                String actual = call(step);
                assertEquals(step[1], step[1].endsWith("..") && actual.startsWith(step[1].replace("..", "")) ? step[1] : actual, line);
            }
        }));
    }
}
