// 公共库替身
package com.melnelor.common.security.vo;

import java.util.List;

import lombok.Data;

@Data
public class OrgVO {
    private Integer id;
    private String guid;
    private String name;
    private Integer type;
    private String parentGuid;
    private String realmGuid;
    private List<String> userGuids;
}
