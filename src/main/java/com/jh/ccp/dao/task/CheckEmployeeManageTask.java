package com.jh.ccp.dao.task;

public class CheckEmployeeManageTask {
}
