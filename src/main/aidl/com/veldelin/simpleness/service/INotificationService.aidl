package com.veldelin.simpleness.service;

interface INotificationService {
	void start();
	void stop();
}
