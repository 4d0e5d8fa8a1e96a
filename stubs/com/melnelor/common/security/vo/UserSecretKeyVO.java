// 公共库替身
package com.melnelor.common.security.vo;

import lombok.Data;

@Data
public class UserSecretKeyVO {
    private String userGuid;
    private String secretKey;
}
