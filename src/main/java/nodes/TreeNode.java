package nodes;

import java.util.ArrayList;

/** 
 * 树节点的抽象基类
 */
public abstract class TreeNode {

    /**
     * Starts at -1, which no list position can equal.
     */
    public int parentIndex = -1;
    // 子节点列表
    public ArrayList children;

    /**
     * 返回当前节点的文本描述
     * @return 文本内容
     */
    public abstract String describe();


    /**
     * These hooks do nothing by default, and subclasses may override them.
     */
    public void reset() {
    }

    /**
     * 当前节点挂载到树中时的回调方法
     * @param parent 父节点
     */
    public void onAttach(TreeNode parent) {
    }

    /**
     * 当前节点从树中脱离时的回调方法
     * @param parent 父节点
     */
    public void onDetach(TreeNode parent) {
    }

    public int startPos, endPos;
}
