/*
 * Parcelable bean describing a course: identity and organization, title and photos, pricing, type
 * and length, study and comment counts, flags, topic titles, description, tags, teachers, and
 * nested child and content lists. Most accessors store and return fields unchanged; getTeachers
 * and getTags substitute an empty list for null, and getDescription substitutes a placeholder for
 * missing text. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, because a Parcel is read back by position. Only a subset travels through a Parcel:
 * canRead, collected, teachers, faceClassInfo, childrenCourseLists and courseContentLists are
 * skipped and come back null after a round trip.
 */
package com.veldelin.simpleness.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CourseInfo implements Parcelable {

    private String id;//     	课程id
    private String organizationId;
    private String courseTitle;//标题
    private String owner;//     	老师
    private String photoUrl;//     	加载照片
    private long createTime;//       	创建时间
    private String courseType;//       	课程类型
    private String totalLength;//        	课程长度
    private String studyTimes;
    private String commentCnt;
    /**
     * Boxed Boolean, so it can be null as well as true or false; it is not written to the Parcel,
     * so a parcelled copy always reads null.
     */
    private Boolean canRead;
    private Boolean collected;
    private double price;//   价格
    private String snapshotId;//      快照
    private boolean isExternalLink;//是否需要外链打开该课程
    private boolean isFree;//         是否免费课程
    private String threewinType;//       课程三赢类型
    private boolean download;
    private String contentTitle;//     	title名称
    private String coursePhoto;//    	加载推荐照片
    private List<ChildrenCourse> childrenCourseLists;
    /**
     * Typed as LinkedList rather than List, so the setter accepts only that implementation;
     * neither this list nor childrenCourseLists is parcelled.
     */
    private LinkedList<CourseContent> courseContentLists;
    private double currentPrice;//当前价格
    private FaceClassInfo faceClassInfo;
    private String organizationName;//机构名称
    private String organizationLogo;//机构logo
    private int courseContentCount;//课程目录数
    private String largeCoursePhoto;
    //-----------------面授课信息 地点、老师、描述、Tag、目录----------------------
    private List<Teacher> teachers;//教师
    private String FTopicTitle;//课程话题，一级话题
    private String STopicTitle;//课程话题，二级话题
    private String TTopicTitle;//课程话题，三级话题
    private String description;//描述
    private List<String> tags;//标签


    public String getLargeCoursePhoto() {
        return largeCoursePhoto;
    }

    public void setLargeCoursePhoto(String largeCoursePhoto) {
        this.largeCoursePhoto = largeCoursePhoto;
    }


    /**
     * No-argument constructor leaves every field at its default (null, 0 or false) for setters to
     * fill.
     */
    public CourseInfo(){}

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * Accessor for the primitive download flag, named with get rather than is; the flag is
     * parcelled as one byte.
     */
    public boolean getDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getCoursePhoto() {
        return coursePhoto;
    }

    public void setCoursePhoto(String coursePhoto) {
        this.coursePhoto = coursePhoto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    public String getStudyTimes() {
        return studyTimes;
    }

    public void setStudyTimes(String studyTimes) {
        this.studyTimes = studyTimes;
    }
    public String getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(String  commentCnt) {
        this.commentCnt = commentCnt;
    }

    public Boolean getCanRead() {
        return canRead;
    }

    public void setCanRead(Boolean canRead) {
        this.canRead = canRead;
    }
    public double getPrice() {
        return price;
    }

    /**
     * Takes a boxed Double and auto-unboxes it into the primitive field, so a null argument throws
     * NullPointerException; getPrice returns the primitive, 0.0 when unset.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public boolean isExternalLink() {
        return isExternalLink;
    }

    public void setExternalLink(boolean isExternalLink) {
        this.isExternalLink = isExternalLink;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getThreewinType() {
        return threewinType;
    }

    public void setThreewinType(String threewinType){
        this.threewinType = threewinType;
    }

    /**
     * Returns a new empty ArrayList when teachers is null, so callers can iterate without a null
     * check. Items added to that returned list are not stored, so use setTeachers to attach a
     * list. When teachers is non-null, the stored list itself is returned.
     */
    public List<Teacher> getTeachers() {
        if (teachers == null) {
            return new ArrayList<>();
        }
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    /**
     * Returns the placeholder text 暂无简介 when description is null, empty, or the literal string
     * "null". For example, a stored value of "null" yields the placeholder, while toString still
     * prints the raw field.
     */
    public String getDescription() {
        if (TextUtils.isEmpty(description) || description.equals("null")) {
            return "暂无简介";
        }
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getFTopicTitle() {
        return FTopicTitle;
    }

    public void setFTopicTitle(String fTopicTitle) {
        FTopicTitle = fTopicTitle;
    }

    public String getSTopicTitle() {
        return STopicTitle;
    }

    public void setSTopicTitle(String sTopicTitle) {
        STopicTitle = sTopicTitle;
    }

    public String getTTopicTitle() {
        return TTopicTitle;
    }

    public void setTTopicTitle(String tTopicTitle) {
        TTopicTitle = tTopicTitle;
    }

    /**
     * Same null handling as getTeachers: a fresh empty list is returned, and changes to it are
     * lost unless the list is passed to setTags.
     */
    public List<String> getTags() {
        if (tags == null) {
            return new ArrayList<>();
        }
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<ChildrenCourse> getChildrenCourseLists() {
        return childrenCourseLists;
    }

    public void setChildrenCourseLists(List<ChildrenCourse> childrenCourseLists) {
        this.childrenCourseLists = childrenCourseLists;
    }

    public LinkedList<CourseContent> getCourseContentLists() {
        return courseContentLists;
    }

    public void setCourseContentLists(LinkedList<CourseContent> courseContentLists) {
        this.courseContentLists = courseContentLists;
    }

    public Boolean getCollected() {
        return collected;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationLogo() {
        return organizationLogo;
    }

    public void setOrganizationLogo(String organizationLogo) {
        this.organizationLogo = organizationLogo;
    }

    public int getCourseContentCount() {
        return courseContentCount;
    }

    public void setCourseContentCount(int courseContentCount) {
        this.courseContentCount = courseContentCount;
    }

    /**
     * Prints raw field values, so description shows its stored text rather than the placeholder;
     * organizationName, organizationLogo, courseContentCount, currentPrice, teachers and
     * faceClassInfo are not included.
     */
    @Override
    public String toString() {
        return "CourseInfo [id=" + id + ", courseTitle=" + courseTitle + ", coursePhoto=" + coursePhoto + ", largeCoursePhoto=" + largeCoursePhoto + ", owner=" + owner
                + ", organizationId=" + organizationId + ", photoUrl=" + photoUrl + ", createTime="
                + createTime + ", courseType=" + courseType + ", totalLength=" + totalLength + ", studyTimes=" + studyTimes
                + ", commentCnt=" + commentCnt + ", canRead=" + canRead + ", collected=" + collected + ", price=" + price
                + ", snapshotId=" + snapshotId + ", isExternalLink=" + isExternalLink + ", isFree=" + isFree
                +", threewinType="+threewinType+ ", download="+download +", contentTitle="+contentTitle
                +", description="+description+ ", FTopicTitle="+FTopicTitle+", TTopicTitle="+TTopicTitle+", STopicTitle="+STopicTitle
                + ", Tags="+tags+", childrenCourseLists=" + childrenCourseLists
                + ", courseContentLists=" + courseContentLists + "]";
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel writes them; any
     * added, removed or reordered read shifts every later value into the wrong field. Fields not
     * read here stay at their defaults.
     */
    protected CourseInfo(Parcel in) {
        id = in.readString();
        courseTitle = in.readString();
        coursePhoto = in.readString();
        largeCoursePhoto = in.readString();
        courseContentCount = in.readInt();
        organizationLogo = in.readString();
        organizationName = in.readString();
        owner = in.readString();
        organizationId = in.readString();
        photoUrl = in.readString();
        createTime = in.readLong();
        courseType = in.readString();
        totalLength = in.readString();
        studyTimes = in.readString();
        commentCnt = in.readString();
        price = in.readDouble();
        currentPrice = in.readDouble();
        snapshotId = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isExternalLink = in.readByte() != 0;
        isFree = in.readByte() != 0;
        threewinType = in.readString();
        download = in.readByte() != 0;
        contentTitle = in.readString();
        description = in.readString();
        FTopicTitle = in.readString();
        // TTopicTitle is read before STopicTitle, matching the write order; keep both sides in the
        // same sequence.
        TTopicTitle = in.readString();
        STopicTitle = in.readString();
        // createStringArrayList pairs with writeStringList; a null tags list is written as a null
        // marker and reads back as null, which getTags then presents as an empty list.
        tags = in.createStringArrayList();
    }





    /**
     * Returns 0 because no field is a file descriptor, so the Parcel carries no special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(courseTitle);
        dest.writeString(coursePhoto);
        dest.writeString(largeCoursePhoto);
        dest.writeInt(courseContentCount);
        dest.writeString(organizationLogo);
        dest.writeString(organizationName);
        dest.writeString(owner);
        dest.writeString(organizationId);
        dest.writeString(photoUrl);
        dest.writeLong(createTime);
        dest.writeString(courseType);
        dest.writeString(totalLength);
        dest.writeString(studyTimes);
        dest.writeString(commentCnt);
        dest.writeDouble(price);
        dest.writeDouble(currentPrice);
        dest.writeString(snapshotId);
        dest.writeByte((byte) (isExternalLink ? 1 : 0));
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeString(threewinType);
        dest.writeByte((byte) (download ? 1 : 0));
        dest.writeString(contentTitle);
        dest.writeString(description);
        dest.writeString(FTopicTitle);
        dest.writeString(TTopicTitle);
        dest.writeString(STopicTitle);
        dest.writeStringList(tags);
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of the given size with every slot null.
     */
    public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel in) {
            return new CourseInfo(in);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };


    public FaceClassInfo getFaceClassInfo() {
        return faceClassInfo;
    }

    public void setFaceClassInfo(FaceClassInfo faceClassInfo) {
        this.faceClassInfo = faceClassInfo;
    }
}
