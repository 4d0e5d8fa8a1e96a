// 替身：代替公共库的同名类
package com.melnelor.common.util.tree;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TreeNodeVO {
    // 节点对应的 guid
    private String id;
    private String name;
    // org、user 或 role
    private String type;
    private List<TreeNodeVO> children;
}
