// 公共库替身
package com.melnelor.common.util.tree;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TreeNodeVO {
    private String id;
    private String name;
    private String type;
    private List<TreeNodeVO> children;
}
