package com.alvanor.heart.command;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;

class MyDataRunner implements ComplexCmd.OnRunInNewThread<Object> {
  final MyDataCommand command;

  MyDataRunner(MyDataCommand paramMyDataCommand) {
    command = paramMyDataCommand;
  }

  @Override
  public Object run(Object paramObject) {
    return this.command.collectData(paramObject);
  }
}
