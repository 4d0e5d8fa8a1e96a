// 公共库替身
package com.melnelor.common.security.vo;

import lombok.Data;

@Data
public class UserVO {
    private Integer id;
    private String guid;
    private String loginName;
    private String name;
    private String realmGuid;
    private Integer state;
    private String mobilephone;
    private String password;
    private String signPwd;
}
