// 替身：代替公共库的同名类
package com.melnelor.common.security.vo;

import lombok.Data;

@Data
public class UserSecretKeyVO {
    private String userGuid;
    private String secretKey;
}
