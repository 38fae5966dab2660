/*
 * Serializable bean for one entry of a course's content list: its title, id, play or page URL,
 * type, conversion and exam status, exam and chapter-test record ids, test paper details, and its
 * place in a tree through parentId, level and islesson. Every field is private and is reached only
 * through a plain getter and setter that store and return the value unchanged. There is no
 * validation, and no default beyond isDownload starting false. Java serialization writes all these
 * fields, so any non-null exercisesName must itself be serializable.
 */
package com.veldelin.simpleness.entity;

import com.veldelin.simpleness.exercise.ExercisesName;

import java.io.Serializable;

public class CourseContent implements Serializable {
    /**
     * Fixed version id; keep it unchanged while the fields stay compatible, because a different
     * value makes streams written by the old class fail with InvalidClassException when read.
     */
    private static final long serialVersionUID = 1L;
    private String contentTitle;//     	标题
    private int id;//     	科目id
    private String url;//        	视频播放地址/网页地址
    private String contentType;//      科目类型
    private int timesLeft;//        	播放时长
    private String convertStatus;//        	转码状态
    /**
     * Record ids are primitive ints, so an entry without a record reads as 0 rather than null.
     */
    private int examRecordId;//              考试历史记录Id
    private String examStatus;//      考试状态
    private ExercisesName exercisesName;
    /**
     * Opaque string kept only for getFalg and setFalg; no code here reads or interprets its value.
     */
    private String falg;
    private int courseTestRecordId;//        	章节测试的历史Id
    private String paperId;
    private String paperName;
    private boolean canSkipTest;
    private String threewinType; //三赢产品类型
    /**
     * parentId and level are not cross-checked here, so callers building a tree from these entries
     * must keep them consistent.
     */
    private int parentId;//      	父id
    private int level;//          层级
    /**
     * Primitive flag, so an entry never assigned reads as false; its accessor is isIslesson and
     * its setter setIslesson.
     */
    private boolean islesson;//          节/目录
    private int lessonType; //课时收费类型
    private int studyProgress;// 用户学习进度
    /**
     * The explicit false matches the primitive default; the accessor isDownload and the setter
     * setDownload drop the field's is prefix, unlike islesson.
     */
    private boolean isDownload = false;//是否下载
    /**
     * Kept as a String, not a boolean, so any text the setter receives, including null, is
     * returned as is.
     */
    private String paperHasQuestion;

    public int getCourseTestRecordId() {
        return courseTestRecordId;
    }

    public void setCourseTestRecordId(int courseTestRecordId) {
        this.courseTestRecordId = courseTestRecordId;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
    public String getPaperHasQuestion() {
        return paperHasQuestion;
    }

    public void setPaperHasQuestion(String paperHasQuestion) {
        this.paperHasQuestion = paperHasQuestion;
    }

    public int getLessonType() {
        return lessonType;
    }

    public void setLessonType(int lessonType) {
        this.lessonType = lessonType;
    }

    public boolean isIslesson() {
        return islesson;
    }

    public void setIslesson(boolean islesson) {
        this.islesson = islesson;
    }

    public int getStudyProgress() {
        return studyProgress;
    }

    public void setStudyProgress(int studyProgress) {
        this.studyProgress = studyProgress;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getThreewinType() {
        return threewinType;
    }

    public void setThreewinType(String threewinType) {
        this.threewinType = threewinType;
    }

    public boolean isCanSkipTest() {
        return canSkipTest;
    }

    public void setCanSkipTest(boolean canSkipTest) {
        this.canSkipTest = canSkipTest;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getFalg() {
        return falg;
    }

    public void setFalg(String falg) {
        this.falg = falg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getTimesLeft() {
        return timesLeft;
    }

    public void setTimesLeft(int timesLeft) {
        this.timesLeft = timesLeft;
    }

    public String getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(String convertStatus) {
        this.convertStatus = convertStatus;
    }

    public int getExamRecordId() {
        return examRecordId;
    }

    public void setExamRecordId(int examRecordId) {
        this.examRecordId = examRecordId;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public ExercisesName getExercisesName() {
        return exercisesName;
    }

    public void setExercisesName(ExercisesName exercisesName) {
        this.exercisesName = exercisesName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
