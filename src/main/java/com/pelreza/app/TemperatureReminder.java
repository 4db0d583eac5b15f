package com.pelreza.app;

/**
 * Temperature reminder alarm, scheduled as "TempReminder". A receiver of its own, so that its
 * alarm is set and cancelled apart from the chart reminder's; its notification is ChartReminder's.
 */
public class TemperatureReminder extends ChartReminder
{
}
