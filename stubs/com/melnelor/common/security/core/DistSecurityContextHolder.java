// 替身：代替公共库的单点登录客户端，当前用户即请求头 loginName 所指的用户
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
