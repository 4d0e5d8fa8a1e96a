// 替身：代替公共库的同名类
package com.melnelor.common.security.vo;

import java.util.List;

import lombok.Data;

@Data
public class RoleVO {
    private String guid;
    private String name;
    // 1 系统角色、2 岗位角色、3 业务角色
    private Integer type;
    private String realmGuid;
    private String orgGuid;
    // 成员：用户和角色
    private List<String> memberGuids;
    private List<String> functionGuids;
}
