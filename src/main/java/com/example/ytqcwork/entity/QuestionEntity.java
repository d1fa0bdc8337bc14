package com.example.ytqcwork.entity;

/**
 * One questionnaire row of QuestionAdapter. The adapter binds no item data (each row shows its
 * layout's own content), so the class carries no fields.
 */
public class QuestionEntity {
}
