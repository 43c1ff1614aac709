package com.weldavel.model;

/**
 * An FAQ entry, as FaqsResponseHandler fills it; type is its group, and FaqActivity sets number
 * to the entry's number within its group.
 */
public class Paging {
    private int faqId;
    /**
     * Entries that share a type form one group, and they are numbered together within it.
     */
    private int type;
    private String answer;
    private String question;
    private String title;
    /**
     * number does not come from the server. It stays 0 until FaqActivity assigns the entry's place
     * in its group.
     */
    private int number;

    public void setFaqId(int faqId) {
        this.faqId = faqId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
