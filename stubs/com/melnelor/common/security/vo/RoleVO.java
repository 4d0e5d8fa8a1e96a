// 公共库替身
package com.melnelor.common.security.vo;

import java.util.List;

import lombok.Data;

@Data
public class RoleVO {
    private String guid;
    private String name;
    private Integer type;
    private String realmGuid;
    private String orgGuid;
    private List<String> memberGuids;
    private List<String> functionGuids;
}
