// 公共库替身
package com.melnelor.common.security.vo;

import java.util.List;

import lombok.Data;

@Data
public class RealmVO {
    private String guid;
    private String name;
    private List<String> managerGuids;
}
