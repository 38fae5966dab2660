/*
 * Holds an exam details response: a status string, a success flag and an id, with the paper
 * described by the nested ResultBean, whose creation time sits in a further nested CreateTimeBean.
 * ResultBean pairs a score with a count for each question type, such as choiceScore with
 * choiceCount or clozeScore with clozeCount, plus totals, timing, price and flags. Accessors store
 * and return values unchanged, except that setTotalScore and setPrice take an int for a double
 * field. Several fields are typed Object, so their getters return whatever was stored and callers
 * must cast.
 */
package com.veldelin.simpleness.entity;

public class ExamDetails {

    private String status;
    private boolean success;
    private int id;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Omits status, and prints result with the default Object toString because ResultBean does not
     * override it, so the output shows a class name and hash code rather than the paper fields.
     */
    @Override
    public String toString() {
        return "ExamDetails{" +
                "success=" + success +
                ", id=" + id +
                ", result=" + result +
                '}';
    }

    /**
     * Static nested class, so it can be created without an ExamDetails instance; it holds only
     * data and has no toString.
     */
    public static class ResultBean {

        private String description;
        private double choiceScore;
        private double multichoiceScore;
        private double truefalseScore;
        private double blankScore;
        private double questionanswerScore;
        private double clozeScore;
        private double complexScore;
        /**
         * The creation time is wrapped in its own object holding a single long; a missing value
         * leaves this reference null rather than 0.
         */
        private CreateTimeBean createTime;
        private double totalScore;
        private int examLength;
        private int id;
        private int questionanswerCount;
        private int blankCount;
        private boolean autoSubmit;
        private String name;
        /**
         * Declared as Object, like isAgency, category, tagList and agencyPaperId, so no element
         * type is enforced here and each read needs a cast by the caller.
         */
        private Object topicQuestions;
        private int type;
        private boolean enabled;
        /**
         * Object despite the is prefix, so it may hold null, a Boolean or any other value.
         */
        private Object isAgency;
        /**
         * Its accessors are isIsSold and setIsSold, which keep the field name after the is prefix.
         */
        private boolean isSold;
        private boolean randomSort;
        private String orgName;
        private Object category;
        /**
         * Per-type counts are primitive ints, so an absent count reads as 0; nothing here checks
         * that they add up to questionCount.
         */
        private int choiceCount;
        private double price;
        private int complexCount;
        private int questionCount;
        private Object tagList;
        private int truefalseCount;
        private int multichoiceCount;
        private int clozeCount;
        private Object agencyPaperId;
        /**
         * Separate from examLength; both are plain ints, and nothing here relates or converts
         * them.
         */
        private int examTime;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getChoiceScore() {
            return choiceScore;
        }

        public void setChoiceScore(double choiceScore) {
            this.choiceScore = choiceScore;
        }

        public double getMultichoiceScore() {
            return multichoiceScore;
        }

        public void setMultichoiceScore(double multichoiceScore) {
            this.multichoiceScore = multichoiceScore;
        }

        public double getTruefalseScore() {
            return truefalseScore;
        }

        public void setTruefalseScore(double truefalseScore) {
            this.truefalseScore = truefalseScore;
        }

        public double getBlankScore() {
            return blankScore;
        }

        public void setBlankScore(double blankScore) {
            this.blankScore = blankScore;
        }

        public double getQuestionanswerScore() {
            return questionanswerScore;
        }

        public void setQuestionanswerScore(double questionanswerScore) {
            this.questionanswerScore = questionanswerScore;
        }

        public double getClozeScore() {
            return clozeScore;
        }

        public void setClozeScore(double clozeScore) {
            this.clozeScore = clozeScore;
        }

        public double getComplexScore() {
            return complexScore;
        }

        public void setComplexScore(double complexScore) {
            this.complexScore = complexScore;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }

        public void setCreateTime(CreateTimeBean createTime) {
            this.createTime = createTime;
        }

        public double getTotalScore() {
            return totalScore;
        }

        /**
         * Takes an int and widens it into the double field, so only whole totals can be set here.
         * For example, 92 is stored as 92.0, while 92.5 cannot be passed without a cast that
         * truncates it to 92.
         */
        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public int getExamLength() {
            return examLength;
        }

        public void setExamLength(int examLength) {
            this.examLength = examLength;
        }

        public Object getAgencyPaperId() {
            return agencyPaperId;
        }

        public void setAgencyPaperId(Object agencyPaperId) {
            this.agencyPaperId = agencyPaperId;
        }

        public boolean isIsSold() {
            return isSold;
        }

        public void setIsSold(boolean isSold) {
            this.isSold = isSold;
        }

        public int getExamTime() {
            return examTime;
        }

        public void setExamTime(int examTime) {
            this.examTime = examTime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        public int getQuestionanswerCount() {
            return questionanswerCount;
        }

        public void setQuestionanswerCount(int questionanswerCount) {
            this.questionanswerCount = questionanswerCount;
        }

        public int getBlankCount() {
            return blankCount;
        }

        public void setBlankCount(int blankCount) {
            this.blankCount = blankCount;
        }


        /**
         * ResultBean's own id, separate from ExamDetails.id; nothing here requires the two to
         * match.
         */
        public int getId() {
            return id;
        }


        public void setId(int id) {
            this.id = id;
        }


        public boolean isAutoSubmit() {
            return autoSubmit;
        }


        public void setAutoSubmit(boolean autoSubmit) {
            this.autoSubmit = autoSubmit;
        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getTopicQuestions() {
            return topicQuestions;
        }

        public void setTopicQuestions(Object topicQuestions) {
            this.topicQuestions = topicQuestions;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public Object getIsAgency() {
            return isAgency;
        }

        public void setIsAgency(Object isAgency) {
            this.isAgency = isAgency;
        }


        public boolean isRandomSort() {
            return randomSort;
        }

        public void setRandomSort(boolean randomSort) {
            this.randomSort = randomSort;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public Object getCategory() {
            return category;
        }

        public void setCategory(Object category) {
            this.category = category;
        }

        public int getChoiceCount() {
            return choiceCount;
        }

        public void setChoiceCount(int choiceCount) {
            this.choiceCount = choiceCount;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Takes an int like setTotalScore: a price of 49 becomes 49.0, and fractional prices
         * cannot be set through this method even though getPrice returns a double.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        public int getComplexCount() {
            return complexCount;
        }

        public void setComplexCount(int complexCount) {
            this.complexCount = complexCount;
        }

        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }

        public Object getTagList() {
            return tagList;
        }

        public void setTagList(Object tagList) {
            this.tagList = tagList;
        }

        public int getTruefalseCount() {
            return truefalseCount;
        }

        public void setTruefalseCount(int truefalseCount) {
            this.truefalseCount = truefalseCount;
        }

        public int getMultichoiceCount() {
            return multichoiceCount;
        }

        public void setMultichoiceCount(int multichoiceCount) {
            this.multichoiceCount = multichoiceCount;
        }

        public int getClozeCount() {
            return clozeCount;
        }

        public void setClozeCount(int clozeCount) {
            this.clozeCount = clozeCount;
        }

        /**
         * Holds the creation time as a single primitive long, so an unset value reads as 0 and
         * cannot be told apart from a real zero.
         */
        public static class CreateTimeBean {

            private long time;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }
    }
}
