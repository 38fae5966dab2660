/*
 * Mutable per-question answer state: the current and previously submitted answer text,
 * correctness, whether analysis is shown, and a submit state that starts at
 * ConstantUtils.unSubmit; toString prints every field.
 */
package com.veldelin.simpleness.entity;

import com.veldelin.simpleness.utils.ConstantUtils;

public class Answer {
    public String answer;              //用户的答案
    //是否显示解析
    public boolean isShowAnalysis = false;
    //答案是否正确
    public boolean isRight = false;
    //题目的提交状态
    public int submitState = ConstantUtils.unSubmit;
    //之前提交的答案
    public String oldAnswer;
    @Override
    public String toString() {
        return "Answer{" +
                "answer='" + answer + '\'' +
                ", isShowAnalysis=" + isShowAnalysis +
                ", isRight=" + isRight +
                ", submitState=" + submitState +
                ", oldAnswer='" + oldAnswer + '\'' +
                '}';
    }
}
