// 公共库单点登录客户端的替身：当前用户由请求头 loginName 指明
package com.melnelor.common.security.core;

import com.melnelor.common.security.vo.UserVO;
import com.melnelor.orup.service.OrupAdapterService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.support.RequestContextUtils;

public class DistSecurityContextHolder {

    public static UserVO getCurrentUser(HttpServletRequest request) {
        String loginName = request.getHeader("loginName");
        return loginName == null ? null : RequestContextUtils.findWebApplicationContext(request).getBean(OrupAdapterService.class).getUser(loginName);
    }
}
