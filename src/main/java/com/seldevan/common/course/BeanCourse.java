package com.seldevan.common.course;

/** 教程条目（本应用没有教程，只用作空数组的类型） */
public class BeanCourse {
}
