package com.jh.common.regisiter.task;

public class RegisterNewTask {
}
