// 公共库替身
package com.melnelor.common.security.vo;

import lombok.Data;

@Data
public class FunctionVO {
    private String guid;
    private String name;
    private String appGuid;
}
