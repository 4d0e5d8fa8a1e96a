// 替身：代替公共库的同名类
package com.melnelor.common.security.vo;

import java.util.List;

import lombok.Data;

@Data
public class OrgVO {
    private Integer id;
    private String guid;
    private String name;
    // 1 单位、2 部门
    private Integer type;
    private String parentGuid;
    private String realmGuid;
    private List<String> userGuids;
}
