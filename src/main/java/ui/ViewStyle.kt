package ui

/** The owner style of an [app.layout.ItemLayoutSpec]. */
class ViewStyle
