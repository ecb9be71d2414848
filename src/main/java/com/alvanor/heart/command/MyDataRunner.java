/*
 * Adapts MyDataCommand to the framework's worker-thread callback: run passes its parameter to
 * collectData and returns that map.
 */
package com.alvanor.heart.command;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;

class MyDataRunner implements ComplexCmd.OnRunInNewThread<Object> {
  final MyDataCommand command;

  MyDataRunner(MyDataCommand command) {
    this.command = command;
  }

  @Override
  public Object run(Object param) {
    return this.command.collectData(param);
  }
}
