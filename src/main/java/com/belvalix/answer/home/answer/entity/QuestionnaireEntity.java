/*
 * A plain bean with a getter and a setter for each of its four fields, so it can be built and
 * changed in code as well as deserialized.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/** One questionnaire question (fastjson) and, once answered, the chosen answers. */
public class QuestionnaireEntity {

    private String id;
    /**
     * An int, not a boolean; it is 0 until set.
     */
    private int is_many;
    private String question;
    private List<String> answer_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIs_many() {
        return is_many;
    }

    public void setIs_many(int is_many) {
        this.is_many = is_many;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getAnswer_list() {
        return answer_list;
    }

    /**
     * Replaces the list reference and stores the list passed in as it is.
     */
    public void setAnswer_list(List<String> answer_list) {
        this.answer_list = answer_list;
    }
}
